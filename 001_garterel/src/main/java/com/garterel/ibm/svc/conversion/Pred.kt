/*
 * Pairs an IField with a RowValue, with data-class value equality.
 */
package com.garterel.ibm.svc.conversion

data class Pred(val field: IField, val rowValue: RowValue)
