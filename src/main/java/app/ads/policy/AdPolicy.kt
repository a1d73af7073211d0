/*
 * Decides whether ad placements may show and which ad unit IDs they use, checks an APK file's
 * signing certificate, and gathers lowercase text from Android views. Ad settings are
 * Base64-encoded JSON kept in AppStore under "ocean_ads103", with an embedded default used when
 * that value is empty. getAdConfig parses this with Gson on every call, so isSceneEnabled,
 * getAdIds, getDailyLimits and isLimitReached all read a fresh parse. recordShow and recordClick
 * raise and persist the AdStats counters that isLimitReached compares against the configured
 * limits. The view-text helpers return null or false when u3.a_2.b returns true, and pass any
 * thrown error to u3.a_2.a.
 */
package app.ads.policy

import android.content.res.Resources
import android.os.Build
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView

import app.ads.placement.AdPlacement
import com.google.gson.Gson
import com.torneno.spring.arcticocean.advert.data.AdId
import com.torneno.spring.arcticocean.advert.data.GenConfig
import com.torneno.spring.arcticocean.advert.data.IdsModel

import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.Arrays
import java.util.Locale

import m5.q_2

import m6.at0
import m6.bs1
import m6.l51
import m6.lj0
import m6.s6_2
import m6.u6_2

import n5.c1_2

import org.json.JSONException
import org.json.JSONObject

import p3.b0_2
import p3.l_2

import placement.AdIdComparator

import r6.ka_2

import stats.AdStats
import store.AppStore

import w6.u0_2

class AdPolicy : l_2.a_2, at0, bs1, u0_2 {

    override fun a_6(): Any {
        return ka_2.x.a().z()
    }

    /**
     * The cast is unchecked, so a null or non-q_2 argument throws instead of being ignored.
     */
    override fun e(settings: Any?) {
        (settings as q_2).C0()
    }

    /**
     * False does nothing; true calls b0_2.Q unless u3.a_2.b returns true for j3.d_2, and any
     * throwable goes to u3.a_2.a.
     */
    override fun f(consent: Boolean) {
        if (consent) {
            if (!u3.a_2.b(j3.d_2::class.java)) {
                try {
                    b0_2.Q(j3.e_2.w)
                } catch (e: Throwable) {
                    u3.a_2.a(e, j3.d_2::class.java)
                }
            }
        }
    }

    @Throws(JSONException::class)
    override fun e_5(request: Any?): Any {
        // A request that is not a JSONObject throws ClassCastException; a JSONObject is logged and
        // returned as the same object.
        val requestJson = request as JSONObject
        c1_2.h("Ad request signals:")
        c1_2.h(requestJson.toString(2))

        return requestJson
    }

    @Throws(GeneralSecurityException::class)
    fun verifySignature(file: File): Boolean {
        // Every failure from u6_2.a, including a RuntimeException, is rewrapped so callers handle
        // only GeneralSecurityException.
        val signerChains = try {
            u6_2.a(file.absolutePath)
        } catch (use: s6_2) {
            throw GeneralSecurityException("Package is not signed", use)
        } catch (e: IOException) {
            throw GeneralSecurityException("Failed to verify signatures", e)
        } catch (e: RuntimeException) {
            throw GeneralSecurityException("Failed to verify signatures", e)
        }
        var valid = false
        // Only a single signer passes this check; any other count reaches the throw below.
        if (signerChains.size == 1) {
            // Only the first certificate in that signer's chain is hashed.
            val cert = signerChains[0][0]
            val encodedCert = cert.encoded
            val digest = MessageDigest.getInstance("SHA-256").digest(encodedCert)
            // A release digest match returns true on any build type; otherwise the result depends
            // on Build.TYPE.
            if (!Arrays.equals(releaseSignature, digest)) {
                // the debug certificate is only accepted on non-"user" builds
                if ("user" == Build.TYPE) {
                    valid = false
                } else {
                    // Builds such as "userdebug" or "eng" accept the debug digest instead.
                    valid = Arrays.equals(debugSignature, digest)
                    if (!valid) {
                        return false
                    }
                }
            } else {
                valid = true
            }
        } else {
            throw GeneralSecurityException("APK has more than one signature.")
        }
        return valid
    }


    /**
     * EditText must be tested before TextView because it is a subclass; otherwise typed input
     * would be collected as label text.
     */
    fun collectTextFromView(view: View): List<String>? {
        if (u3.a_2.b(this)) {
            return null
        }
        return try {
            val keywords = mutableListOf<String>()
            if (view is EditText) {
                // text typed into input fields is skipped
            } else if (view is TextView) {
                val text = view.text.toString()
                // The length limit is strict, so a 99-character label is kept and a 100-character
                // one is dropped.
                if (text.isNotEmpty() && text.length < 100) {
                    keywords.add(text.lowercase(Locale.getDefault()))
                }
            } else {
                for (child in e3.g_2.a(view)) {
                    // If a nested call returns null, the !! throws, the catch below handles it,
                    // and the whole call returns null.
                    keywords.addAll(collectTextFromView(child)!!)
                }
            }
            keywords
        } catch (e: Throwable) {
            u3.a_2.a(e, this)
            null
        }
    }

    companion object {
        @JvmStatic
        fun isSceneEnabled(scene: AdPlacement): Boolean {
            // A referResult of 1 enables every placement, including ordinals 0 and 1, which the
            // config check below always rejects.
            if (AppStore.referResult == 1) return true
            // branches follow the declaration order of AdPlacement
            return when (scene.ordinal) {
                // Each ordinal maps to one showAudit flag; ordinals 0, 1 and any above 8 return
                // false.
                2 -> getAdConfig().showAudit.loadingI
                3 -> getAdConfig().showAudit.connectI
                4 -> getAdConfig().showAudit.disconnectI
                5 -> getAdConfig().showAudit.backHomeI
                6 -> getAdConfig().showAudit.homeN
                7 -> getAdConfig().showAudit.resultConN
                8 -> getAdConfig().showAudit.resultDisconN
                else -> false
            }
        }

        /**
         * Each of these fields holds its own AdPolicy object; collectSiblingTexts and
         * matchesAnyKey use only this one.
         */
        @JvmField
        val instance = AdPolicy()

        @JvmField
        val secondInstance = AdPolicy()

        @JvmField
        val thirdInstance = AdPolicy()

        @JvmField
        val fourthInstance = AdPolicy()

        @JvmField
        val executor = lj0(1)

        @JvmField
        val fifthInstance = AdPolicy()

        @JvmField
        val scheduler = l51(2)

        /**
         * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is 48 hours.
         */
        private const val DAY_2 = 2 * 24 * 60 * 60 * 1000L

        /**
         * verifySignature compares the certificate's SHA-256 digest against this array byte for
         * byte.
         */
        @JvmField
        val releaseSignature = byteArrayOf(
            0x3D, 0x7A, 0x12, 0x23, 0x01, 0x9A.toByte(), 0xA3.toByte(), 0x9D.toByte(), 0x9E.toByte(),
            0xA0.toByte(), 0xE3.toByte(), 0x43, 0x6A, 0xB7.toByte(), 0xC0.toByte(), 0x89.toByte(), 0x6B,
            0xFB.toByte(), 0x4F, 0xB6.toByte(), 0x79, 0xF4.toByte(), 0xDE.toByte(), 0x5F, 0xE7.toByte(),
            0xC2.toByte(), 0x3F, 0x32, 0x6C, 0x8F.toByte(), 0x99.toByte(), 0x4A
        )

        @JvmField
        val debugSignature = byteArrayOf(
            0x92.toByte(), 0xf3.toByte(), 0xde.toByte(), 0x46, 0xad.toByte(), 0x2b, 0x61, 0x15,
            0xd4.toByte(), 0x10, 0xca.toByte(), 0x83.toByte(), 0xe4.toByte(), 0xc7.toByte(), 0x83.toByte(),
            0x81.toByte(), 0xf9.toByte(), 0x11, 0x66, 0xbb.toByte(), 0x74, 0x87.toByte(), 0xb1.toByte(),
            0x2b, 0xf3.toByte(), 0x78, 0x3a, 0x37, 0xe3.toByte(), 0x94.toByte(), 0x5f, 0x53
        )

        @JvmField
        val sixthInstance = AdPolicy()

        @JvmStatic
        fun getAdIds(scene: AdPlacement): List<AdId> {
            // Ordinal 0 reads interIds and ordinal 1 reads nativeIds; every other placement gets
            // an empty list.
            val adIds = when (scene.ordinal) {
                0 -> getAdConfig().interIds
                1 -> getAdConfig().nativeIds
                else -> listOf()
            }
            // The result is a new sorted list whose order AdIdComparator defines.
            return adIds.sortedWith(AdIdComparator())
        }

        @JvmStatic
        fun getAdConfig(): IdsModel {
            val adConfigData = AppStore.getString("ocean_ads103")
            // An empty stored value selects the embedded default; any non-empty value is used as
            // is, even if it will not decode.
            val encodedData = if (adConfigData.isEmpty())  "ewogICJjb25maWdzIjogewogICAgImRhaWx5U2hvd3MiOiAzMCwKICAgICJkYWlseUNsaWNrcyI6IDUsCiAgICAiY2FjaGVzVGltZSI6IDMwMDAsCiAgICAiY2xpY2tPbmx5IjogdHJ1ZQogIH0sCiAgInNob3dUb0F1ZGl0VXNlciI6IHsKICAgICJMb2FkaW5nSSI6IHRydWUsCiAgICAiQ29ubmVjdEkiOiB0cnVlLAogICAgIkRpc2Nvbm5lY3RJIjogdHJ1ZSwKICAgICJIb21lTiI6IHRydWUsCiAgICAiUmVzdWx0Q29uTiI6IHRydWUsCiAgICAiUmVzdWx0RGlzY29uTiI6IHRydWUsCiAgICAiQmFja0hvbWVJIjogZmFsc2UKICB9LAogICJJbnRlciI6IFsKICAgIHsKICAgICAgImlkIjogImNhLWFwcC1wdWItNTQ1MTU4NjkwMDc2NTcwMC85MjM0MTU4ODU5IiwKICAgICAgInR5cGUiOiAiaSIsCiAgICAgICJwbGF0Zm9ybSI6ICJhZG1vYiIsCiAgICAgICJwcmlvcml0eSI6IDEKICAgIH0KICBdLAogICJOYXRpdmUiOiBbCiAgICB7CiAgICAgICJpZCI6ICJjYS1hcHAtcHViLTU0NTE1ODY5MDA3NjU3MDAvMzAyMjg5MjE1MCIsCiAgICAgICJ0eXBlIjogIm4iLAogICAgICAicGxhdGZvcm0iOiAiYWRtb2IiLAogICAgICAicHJpb3JpdHkiOiAxCiAgICB9CiAgXQp9" else adConfigData
            // A decode or parse failure, or a null result from Gson, yields a fresh IdsModel(), so
            // callers never get null.
            return try {
                Gson().fromJson(
                    String(Base64.decode(encodedData, Base64.NO_WRAP),
                        Charsets.UTF_8),
                    IdsModel::class.java) ?: IdsModel()
            } catch (e: Throwable) {
                IdsModel()
            }
        }

        @JvmStatic
        fun isRecentInstall(): Boolean {
            val now = System.currentTimeMillis()
            val installTime = AdStats.installTime
            // The bound is inclusive: an install exactly 172,800,000 ms ago still counts, and an
            // install time later than now also counts.
            return (now - installTime) <= DAY_2
        }

        @JvmStatic
        fun recordShow(scene: AdPlacement) {
            // The in-memory counter is incremented before saving, so a count of 4 is stored as 5.
            AdStats.save("ocean_today_ad_show_times", ++AdStats.todayShows)
            scene.name
            // the daily show limit is read here but its value is not used
            getDailyLimits().dailyShows
        }

        @JvmStatic
        fun recordClick(scene: AdPlacement) {
            AdStats.save("ocean_today_ad_click_times", ++AdStats.todayClicks)
            scene.name
            // the daily click limit is read here but its value is not used
            getDailyLimits().dailyClicks
        }

        @JvmStatic
        fun isLimitReached(): Boolean {
            // With a limit of 3, this becomes true once the third show is recorded; the config is
            // parsed once for each operand that is evaluated.
            return AdStats.todayShows >= getDailyLimits().dailyShows || AdStats.todayClicks >= getDailyLimits().dailyClicks
        }

        @JvmStatic
        fun collectSiblingTexts(view: View): List<String>? {
            if (u3.a_2.b(AdPolicy::class.java)) {
                return null
            }
            return try {
                val keywords = mutableListOf<String>()
                // When e3.g_2.h returns null, the result is an empty list.
                val parent = e3.g_2.h(view)
                if (parent != null) {
                    for (sibling in e3.g_2.a(parent)) {
                        // The identity test skips only this exact view object.
                        if (sibling !== view) {
                            // A null from collectTextFromView makes the !! throw, so the catch
                            // returns null for the whole call.
                            keywords.addAll(instance.collectTextFromView(sibling)!!)
                        }
                    }
                }
                keywords
            } catch (e: Throwable) {
                u3.a_2.a(e, AdPolicy::class.java)
                null
            }
        }

        @JvmStatic
        fun getDailyLimits(): GenConfig {
            return getAdConfig().configs
        }

        @JvmStatic
        fun collectViewKeywords(view: View): List<String>? {
            if (u3.a_2.b(AdPolicy::class.java)) {
                return null
            }
            try {
                val keywords = mutableListOf<String>()
                // The value from e3.g_2.g is always added first, and the filter below removes it
                // if it is empty or too long.
                keywords.add(e3.g_2.g(view))

                // tag 文本
                view.tag?.toString()?.let { keywords.add(it) }
                // contentDescription
                view.contentDescription?.toString()?.let { keywords.add(it) }
                // resource id
                try {
                    if (view.id != View.NO_ID) {
                        // Names come in "package:type/entry" form, so splitting on "/" leaves the
                        // entry name; any other piece count gives "", which the filter drops.
                        val resName = view.resources.getResourceName(view.id)
                        // 如 `com.test:id/button_submit`
                        val idName = Regex("/").split(resName).toTypedArray().let { arr ->
                            if (arr.size == 2) arr[1] else ""
                        }
                        keywords.add(idName)
                    }
                } catch (e: Resources.NotFoundException) {
                    // ignore
                }
                // Here the length limit is inclusive, unlike the strict one in
                // collectTextFromView.
                return keywords
                    .filter { it.isNotEmpty() && it.length <= 100 }
                    .map { it.lowercase(Locale.getDefault()) }
            } catch (e: Throwable) {
                u3.a_2.a(e, AdPolicy::class.java)
                return null
            }
        }

        @JvmStatic
        fun matchesAnyKey(indicators: List<String>, keys: List<String>): Boolean {
            if (u3.a_2.b(AdPolicy::class.java)) {
                return false
            }
            return try {
                // The match is a case-sensitive substring test: "submit order" matches the key
                // "order" but not "Order", and an empty indicators or keys list gives false.
                indicators.any { msg ->
                    var matched = false
                    // When u3.a_2.b returns true for instance, that indicator counts as unmatched,
                    // and the search continues with the next one.
                    if (!u3.a_2.b(instance)) {
                        try {
                            matched = keys.any { word ->
                                msg.contains(word, false)
                            }
                        } catch (e: Throwable) {
                            u3.a_2.a(e, instance)
                        }
                    }
                    matched
                }
            } catch (e: Throwable) {
                u3.a_2.a(e, AdPolicy::class.java)
                false
            }
        }
    }
}
