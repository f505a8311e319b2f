package com.gz1918.gamecp.me.bean

/**
 * One province of assets/province.json, parsed with Gson:
 * {"name": "广东省", "cityList": [{"name": "广州市", "area": ["天河区", ...]}, ...]}.
 * Both lists must be present (an empty array when there is nothing), since the picker reads their
 * sizes.
 */
data class JsonBean(
    val name: String,
    val cityList: List<CityBean>
) {
    /**
     * The text the city picker shows for this province.
     */
    val pickerViewText: String
        get() = name

    data class CityBean(
        val name: String,
        val area: List<String>
    )
}
