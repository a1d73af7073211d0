/*
 * Builds the list a user picks a server from. Row 0 is the repository's default server and the
 * servers from the data file follow it. Each bound row shows the server's icon and name and passes
 * a tap to onServerClick.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.qualalin.ServerRepository
import com.oceannningt.vpn.app.sss.R
import com.torneno.spring.arcticocean.vpn.data.Server

/** The automatic choice first, then every server of the data file, each with its icon and name. */
class ServerAdapter(private val context: Context) : RecyclerView.Adapter<ServerAdapter.Holder>() {

    /**
     * While this is null, taps on a row do nothing; the host sets it to receive the picked server.
     */
    @JvmField
    var onServerClick: ((Server) -> Unit)? = null

    /**
     * Built once per adapter, so a new adapter re-reads the data file.
     */
    private val servers = listOf(ServerRepository.defaultServer) + ServerRepository.getServerData().servers

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false))

    override fun getItemCount() = servers.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val server = servers[position]
        holder.icon.setImageResource(server.icon)
        holder.name.text = server.name
        // The listener captures this row's server, so a recycled holder's earlier listener is
        // replaced at each bind.
        holder.itemView.setOnClickListener { onServerClick?.invoke(server) }
    }
}
