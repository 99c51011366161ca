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

/**
 * Iterates over sequence of sequences of this sequence's values that are either size 'n' or the last in the sequence
 * In this case, the inner sequence represents the element returned from the wrapping sequence
 */
fun <T> Sequence<T>.lazyBatch(n: Int, forEachDo: (Sequence<T>) -> Unit) {
    LazyBatchingSequence(this.asIterable(), n).forEach(forEachDo)
}

/**
 * Iterates over sequence of sequences of this collection's items that are either size 'n' or the last in the sequence
 * In this case, the inner sequence represents the element returned from the wrapping sequence
 */
fun <T> Iterable<T>.lazyBatch(n: Int, forEachDo: (Sequence<T>) -> Unit) {
    LazyBatchingSequence(this, n).forEach(forEachDo)
}

/**
 * Returns a sequence of lists of this sequence's values that are either (size 'n' AND predicate == true) or the last in the sequence
 */
fun <T> Sequence<T>.batchWhile(n: Int, predicate: (T)->Boolean): Sequence<List<T>> = PredicateBatchingSequence(this.asIterable(), n, predicate)

/**
 * Returns a sequence of lists of this collection's items that are either (size 'n' AND predicate == true) or the last in the sequence
 */
fun <T> Iterable<T>.batchWhile(n: Int, predicate: (T)->Boolean): Sequence<List<T>> = PredicateBatchingSequence(this, n, predicate)

/**
 * Eager form of batchWhile that passes each list to forEachDo.
 */
fun <T> Sequence<T>.batchWhile(n: Int, predicate: (T)->Boolean, forEachDo: (List<T>)->Unit) {
    PredicateBatchingSequence(this.asIterable(), n, predicate).forEach(forEachDo)
}

/**
 * Eager form of batchWhile that passes each list to forEachDo.
 */
fun <T> Iterable<T>.batchWhile(n: Int, predicate: (T)->Boolean, forEachDo: (List<T>)->Unit) {
    PredicateBatchingSequence(this, n, predicate).forEach(forEachDo)
}
