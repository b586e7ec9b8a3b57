/*
 * Holds seven mutable string identifiers in one shared object, so any code can read or reassign
 * them at run time.
 */
package com.lanlevia.extend.appids

object AppIds {
    var primaryId = "TB_ID_PLACEHOLDER_1"

    var secondaryId = "TB_ID_PLACEHOLDER_2"

    var tertiaryId = "TB_ID_PLACEHOLDER_3"

    var quaternaryId = "TB_ID_PLACEHOLDER_4"

    var quinaryId = "TB_ID_PLACEHOLDER_5"

    var senaryId = "TB_ID_PLACEHOLDER_6"

    var septenaryId = "TB_ID_PLACEHOLDER_7"
}
