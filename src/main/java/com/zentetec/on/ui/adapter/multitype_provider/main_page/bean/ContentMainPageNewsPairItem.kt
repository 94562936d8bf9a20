/*
 * Holds exactly two non-null news items, item1 and item2, as one object.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

class ContentMainPageNewsPairItem(val item1: ContentMainPageNewsItem,
                                  val item2: ContentMainPageNewsItem)
