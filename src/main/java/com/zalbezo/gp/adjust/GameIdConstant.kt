/*
 * Holds a fixed set of game ids as strings and answers whether the app's zalbezo_id string
 * resource is one of them; AdjustMonitor uses that answer to suppress Adjust events.
 */
package com.zalbezo.gp.adjust

import android.content.Context
import com.zalbezo.eyousdklib.R

object GameIdConstant {
    @JvmField
    val hashMap: HashMap<String, String> = HashMap()

    /**
     * Fills the map; until it runs the map is empty and isAdjustModel returns false for every id,
     * so it must be called before the first check. Calling it again only rewrites the same keys
     * with the same values.
     */
    fun init() {
        hashMap["GAME_ID_1089700"] = "1089700"
        hashMap["GAME_ID_1095700"] = "1095700"
        hashMap["GAME_ID_10737"] = "10737"
        hashMap["GAME_ID_1073"] = "1073"
        hashMap["GAME_ID_1095100"] = "1095100"
        hashMap["GAME_ID_1090100"] = "1090100"
        hashMap["GAME_ID_10738"] = "10738"
        hashMap["GAME_ID_1090800"] = "1090800"
        hashMap["GAME_ID_1090300"] = "1090300"
        hashMap["GAME_ID_1081400"] = "1081400"
        hashMap["GAME_ID_1075400"] = "1075400"
        hashMap["GAME_ID_1090400"] = "1090400"
        hashMap["GAME_ID_10574"] = "10574"
        hashMap["GAME_ID_1099400"] = "1099400"
        hashMap["GAME_ID_10644"] = "10644"
        hashMap["GAME_ID_1095400"] = "1095400"
        hashMap["GAME_ID_1112900"] = "1112900"
        hashMap["GAME_ID_1079900"] = "1079900"
        hashMap["GAME_ID_1095600"] = "1095600"
        hashMap["GAME_ID_1090600"] = "1090600"
        hashMap["GAME_ID_19736"] = "10736"
        hashMap["GAME_ID_1090500"] = "1090500"
        hashMap["GAME_ID_19735"] = "10735"
        hashMap["GAME_ID_1095500"] = "1095500"
    }

    /**
     * Only the map's values are compared with the zalbezo_id resource and keys are never read, so
     * GAME_ID_19736 holding "10736" matches an id of "10736".
     */
    fun isAdjustModel(context: Context): Boolean {
        // containsValue walks the entries one by one, so each check is a linear pass over the map.
        val game_id = context.getResources().getString(R.string.zalbezo_id)
        return if (hashMap.containsValue(game_id)) {
            true
        } else {
            false
        }
    }
}
