/*
 * Mutable row for one sector: a title with an Int colour, sector name and id, turnover figures,
 * up, unchanged and down counts with percentages as strings, and an ActiveSecurity.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.ActiveSecurity

/**
 * Every property is a non-null var, so any value can change after construction.
 */
class ContentMainPageOverallItem(var title: String,
                                 var titleColor: Int,
                                 var sectorName: String,
                                 var sectorId: String,
                                 var diffChange: String,
                                 var sectorTurnoverRatio: String,
                                 var sectorTurnover: String,
                                 var noOfUp: String,
                                 var upPercentage: String,
                                 var noOfUnchange: String,
                                 var unchangePercentage: String,
                                 var noOfDown: String,
                                 var downPercentage: String,
                                 var activeSecurity: ActiveSecurity)
