/*
 * Holds parsed JSON for up, down and unchanged statistics over four periods. Gson maps each
 * property to the key named in its @SerializedName annotation. The top object splits into the m1,
 * m3, m6 and y1 groups. Each group holds up, down and unchange entries, and each entry carries an
 * up string and a down string. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor, and any key missing from the JSON keeps its default instead of failing
 * the parse. All leaf values stay strings, so callers must parse them before doing arithmetic, and
 * an empty string marks a key that was absent or sent empty.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Each period is its own class with its own nested Up, Down and Unchange types. So M1.Up and M3.Up
 * are distinct types even though their fields match, and code that handles several periods cannot
 * share one parameter type for them. Properties are var, so instances can be changed after
 * parsing. lastUpDownUpdateDate reads as a dash when the key is missing.
 */
data class TechnicalAnalysisData(
    // 마지막 업데이트 시간
    @SerializedName("lastUpDownUpdateDate")
    var lastUpDownUpdateDate: String = "-",
    @SerializedName("m1")
    var m1: M1 = M1(),
    @SerializedName("m3")
    var m3: M3 = M3(),
    @SerializedName("m6")
    var m6: M6 = M6(),
    @SerializedName("y1")
    var y1: Y1 = Y1(),
) {
    // 1달
    data class M1(
        @SerializedName("up")
        var up: Up = Up(),
        @SerializedName("down")
        var down: Down = Down(),
        @SerializedName("unchange")
        var unchange: Unchange = Unchange(),
    ) {
        // 상승
        data class Up(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 하락
        data class Down(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 보합
        data class Unchange(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )
    }

    // 3달
    data class M3(
        @SerializedName("up")
        var up: Up = Up(),
        @SerializedName("down")
        var down: Down = Down(),
        @SerializedName("unchange")
        var unchange: Unchange = Unchange(),
    ) {
        // 상승
        data class Up(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 하락
        data class Down(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 보합
        data class Unchange(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )
    }

    // 6달
    data class M6(
        @SerializedName("up")
        var up: Up = Up(),
        @SerializedName("down")
        var down: Down = Down(),
        @SerializedName("unchange")
        var unchange: Unchange = Unchange(),
    ) {
        // 상승
        data class Up(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 하락
        data class Down(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 보합
        data class Unchange(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )
    }

    // 1년
    data class Y1(
        @SerializedName("up")
        var up: Up = Up(),
        @SerializedName("down")
        var down: Down = Down(),
        @SerializedName("unchange")
        var unchange: Unchange = Unchange(),
    ) {
        // 상승
        data class Up(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 하락
        data class Down(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )

        // 보합
        data class Unchange(
            @SerializedName("up")
            var up: String = "",
            @SerializedName("down")
            var down: String = "",
        )
    }
}
