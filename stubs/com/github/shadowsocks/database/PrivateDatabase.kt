/*
 * Stand-in for the Shadowsocks core library's profile database (not served by any registry):
 * profiles kept in a SQLite table through SQLiteOpenHelper, with the calls the app makes.
 */
package com.github.shadowsocks.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torneno.spring.arcticocean.applife.App

/** A profile: the server and the credentials the tunnel connects with. */
class Profile {
    var id: Long = 0L
    var userOrder: Long = 0L
    var name: String? = null
    var remotePort: Int = 8388
    var host: String = ""
    var method: String = ""
    var password: String = ""
}

class PrivateDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "profile.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, userOrder INTEGER NOT NULL, " +
                "name TEXT, host TEXT NOT NULL, remotePort INTEGER NOT NULL, method TEXT NOT NULL, password TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** The profile table's queries. */
    inner class Dao {
        /** Inserts the profile and returns its new id. */
        fun create(profile: Profile): Long = writableDatabase.insertOrThrow("Profile", null, ContentValues().apply {
            put("userOrder", profile.userOrder)
            put("name", profile.name)
            put("host", profile.host)
            put("remotePort", profile.remotePort)
            put("method", profile.method)
            put("password", profile.password)
        })

        /** The order after the last profile's, or null when there is none. */
        fun nextOrder(): Long? = readableDatabase.rawQuery("SELECT MAX(userOrder) + 1 FROM Profile", null).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }

        operator fun get(id: Long): Profile? = readableDatabase.rawQuery(
            "SELECT id, userOrder, name, host, remotePort, method, password FROM Profile WHERE id = ?",
            arrayOf(id.toString())
        ).use {
            if (!it.moveToFirst()) return null
            Profile().apply {
                this.id = it.getLong(0)
                userOrder = it.getLong(1)
                name = it.getString(2)
                host = it.getString(3)
                remotePort = it.getInt(4)
                method = it.getString(5)
                password = it.getString(6)
            }
        }
    }

    companion object {
        private var open: PrivateDatabase? = null

        /** The profile dao of the running app's database. */
        val profileDao: Dao
            get() {
                val db = open?.takeIf { it.context === App.instance } ?: PrivateDatabase(App.instance).also { open = it }
                return db.Dao()
            }
    }
}
