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

/** A profile: w id, O order, x name, z port; host, method and password set through c, f and j. */
class e_2 {
    var w: Long = 0L
    var O: Long = 0L
    var x: String? = null
    var z: Int = 8388
    var host: String = ""
        private set
    var method: String = ""
        private set
    var password: String = ""
        private set

    fun c(host: String) { this.host = host }

    fun f(method: String) { this.method = method }

    fun j(password: String) { this.password = password }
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
        fun b(profile: e_2): Long = writableDatabase.insertOrThrow("Profile", null, ContentValues().apply {
            put("userOrder", profile.O)
            put("name", profile.x)
            put("host", profile.host)
            put("remotePort", profile.z)
            put("method", profile.method)
            put("password", profile.password)
        })

        /** The order after the last profile's, or null when there is none. */
        fun e(): Long? = readableDatabase.rawQuery("SELECT MAX(userOrder) + 1 FROM Profile", null).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }

        fun f(id: Long): e_2? = readableDatabase.rawQuery(
            "SELECT id, userOrder, name, host, remotePort, method, password FROM Profile WHERE id = ?",
            arrayOf(id.toString())
        ).use {
            if (!it.moveToFirst()) return null
            e_2().apply {
                w = it.getLong(0)
                O = it.getLong(1)
                x = it.getString(2)
                c(it.getString(3))
                z = it.getInt(4)
                f(it.getString(5))
                j(it.getString(6))
            }
        }
    }

    companion object l {
        private var open: PrivateDatabase? = null

        /** The profile dao of the running app's database. */
        fun a(): Dao {
            val db = open?.takeIf { it.context === App.instance } ?: PrivateDatabase(App.instance).also { open = it }
            return db.Dao()
        }
    }
}
