/*
 * Names the three advert kinds: full link, click and view.
 */
package com.zentetec.on.data.advert

enum class AdvertType {
    FullLink,
    Click,
    View
}
