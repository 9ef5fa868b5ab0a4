package com.example.ui.navigation

import androidx.annotation.StringRes
import com.example.R

/**
 * Pages grouped under the Support tab, each with its own path, label and test tag.
 */
enum class SupportSubPage(
    val path: String,
    @StringRes val labelRes: Int,
    val testTag: String,
) {
    /**
     * Same path as PortalTab.SUPPORT.
     */
    CONTACTS(
        path = "/contacts/",
        labelRes = R.string.support_contacts_label,
        testTag = "support_chip_contacts",
    ),
    /**
     * Same path as PortalTab.RULES_PATH, so it also maps to SUPPORT.
     */
    RULES(
        path = PortalTab.RULES_PATH,
        labelRes = R.string.support_rules_label,
        testTag = "support_chip_rules",
    ),
}
