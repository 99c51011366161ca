/*
 * Enum pairing a Boolean with its capitalized display text, "True" or "False", used as values for
 * collection toggles.
 */
package com.garterel.ibm.hmc

enum class CollectionOptions(val value: Boolean) {
    TRUE(true) {
        override fun toString(): String {
            return this.value.toString().capitalize()
        }
    },
    FALSE(false) {
        override fun toString(): String {
            return this.value.toString().capitalize()
        }
    }
}
