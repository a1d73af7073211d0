/*
 * Chooses a server to connect to. pingServers probes the candidates with the system ping command
 * in batches, keeps those whose ping yields an average, and draws one of them at random weighted
 * by Server.weight. pingServer runs one ping process and reads its summary line. The result's
 * first value says whether any server answered; the second is the drawn server, or null. Each
 * probe and each success is logged through AdTracker.
 */
package app.qualalin

import app.tracking.AdTracker
import android.os.Bundle
import com.torneno.spring.arcticocean.vpn.data.Server
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import kotlin.random.Random
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Returns (false, null) when there is nothing to probe, and also when no server answers.
 */
suspend fun pingServers(): Pair<Boolean, Server?> {
    val candidates = ArrayList<Server>()
    // When the default server is selected, every loaded server is probed; otherwise only the
    // selected one is.
    if (SelectedServer.selected == ServerRepository.defaultServer) {
        // getServerData parses the data file again on each call, so each run probes the file's
        // current list.
        candidates.addAll(ServerRepository.getServerData().servers)
    } else candidates.add(SelectedServer.selected)
    if (candidates.isEmpty()) return Pair(false, null)
    // Probes on several threads add to it at once.
    val reachable: MutableList<Server> = Collections.synchronizedList(ArrayList())
    // For example, 45 candidates give batches of 20, 20 and 5.
    while (candidates.isNotEmpty()) {
        // Servers are probed in batches of at most 20, all launched together.
        val subList = if (candidates.size > 20) {
            candidates.subList(0, 20)
        } else candidates.subList(0, candidates.size)
        // The timeout's null result is ignored; only servers already added to reachable
        // count.
        withTimeoutOrNull(2_000L) {
            // Each probe is launched as a child of the timeout scope, so the batch ends when all
            // probes finish or when the 2-second limit cancels the scope.
            subList.forEach { server ->
                launch {
                    server.ip
                    // Logs the address before the probe, whatever its result.
                    AdTracker.logEvent("link1_m", Bundle().apply {
                        putString("rot", server.ip)
                        toString()
                    })
                    if (pingServer(server.ip)) {
                        // Only a ping that parses an average adds the server, and only then is the
                        // second event logged.
                        reachable.add(server)
                        AdTracker
                            .logEvent("linsk1_m", Bundle().apply {
                                putString("rot", server.ip)
                                toString()
                            })
                        server.ip
                    }
                }
            }
        }
        // subList is a view, so clearing it removes this batch from candidates and moves the loop
        // forward.
        subList.clear()
    }
    if (reachable.isNotEmpty()) {
        // The scan below turns these weights into running totals.
        val weights = reachable.map { it.weight }
        // For example, weights [3,1,2] give cumulative [3,4,6]; a draw of 4 picks index 1 and a
        // draw of 5 picks index 2.
        val cumulative = weights.scan(0) { acc, i -> acc + i }.drop(1)
        val totalWeight = cumulative.last()
        val seed = System.currentTimeMillis()
        val random = Random(seed)
        // The draw falls in 1..totalWeight inclusive. With no positive weight no server is drawn.
        if (totalWeight < 1) return Pair(first = reachable.isNotEmpty(), null)
        val randomValue = random.nextInt(1, totalWeight + 1)
        // A zero weight adds nothing to the totals. For weights [0, 2] the totals are [0, 2], and
        // a draw of 1 or 2 always lands on index 1, so a zero-weight server is never drawn.
        val index = cumulative.indexOfFirst { randomValue <= it }

        if (index != -1) {

            reachable[index].ip
            return Pair(first = reachable.isNotEmpty(), reachable[index])
        }
        return Pair(first = reachable.isNotEmpty(), null)
    }
    return Pair(first = reachable.isNotEmpty(), null)
}

/**
 * Blocks the calling thread until the ping process closes its output.
 */
fun pingServer(address: String): Boolean {
    // Sends 3 probes with a 2-second deadline. A server counts as reachable only if an average is
    // parsed.
    val process = Runtime.getRuntime().exec("ping -c 3 -w 2 $address")
    val reader = BufferedReader(InputStreamReader(process.inputStream))
    var line = reader.readLine()
    // -1 means no average has been parsed.
    var avgMs = -1
    // runCatching covers the read loop; whatever its outcome, the reader is closed and the process
    // destroyed once the result is known.
    return runCatching {
        while (true) {
            val current = line ?: break
            // Any line containing "avg" is taken as the summary. Only whole milliseconds are kept,
            // so 20.456 gives 20, and a later matching line overwrites an earlier value.
            if (current.contains("avg")) {
                // summary line: take the value after the first '/' past index 20, up to its '.'
                val slash = current.indexOf("/", 20)
                // For "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.234 ms", the slash found is
                // the one after 10.123, giving 20.
                avgMs = current.substring(slash + 1, current.indexOf(".", slash)).toInt()
            }
            line = reader.readLine()
        }
        // If parsing throws, any average already parsed is kept; -1 means no summary line was
        // read.
        avgMs >= 0
    }.getOrElse { avgMs >= 0 }.also { reader.close(); process.destroy() }
}
