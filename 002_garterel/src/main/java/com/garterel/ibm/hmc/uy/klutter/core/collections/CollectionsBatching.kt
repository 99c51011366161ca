package com.garterel.ibm.hmc.uy.klutter.core.collections

/**
 * Returns a sequence of lists of this sequence's values that are either size 'n' or the last in the sequence
 */
infix fun <T> Sequence<T>.batch(n: Int): Sequence<List<T>> = BatchingSequence(this.asIterable(), n)

/**
 * Returns a sequence of lists of this collection's items that are either size 'n' or the last in the sequence
 */
infix fun <T> Iterable<T>.batch(n: Int): Sequence<List<T>> = BatchingSequence(this, n)

/**
 * Iterates over sequence of lists of this sequence's values that are either size 'n' or the last in the sequence
 */
fun <T> Sequence<T>.batch(n: Int, forEachDo: (List<T>) -> Unit) {
    // Seven values with n = 3 give [a,b,c], [d,e,f], [g]. With n of zero or less, forEachDo never
    // runs. A once-only sequence can be batched only once.
    BatchingSequence(this.asIterable(), n).forEach(forEachDo)
}

/**
 * Iterates over sequence of lists of this collection's items that are either size 'n' or the last in the sequence
 */
fun <T> Iterable<T>.batch(n: Int, forEachDo: (List<T>) -> Unit) {
    // Each call builds a fresh iterator from this collection, so the collection can be batched
    // again later.
    BatchingSequence(this, n).forEach(forEachDo)
}
