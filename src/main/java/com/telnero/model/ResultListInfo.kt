/*
 * A mutable pair of strings, both empty until assigned.
 */
package com.telnero.model

/** One recognised item: what it is (key) and its text (value). */
class ResultListInfo {
    var key: String = ""
    var value: String = ""
}
