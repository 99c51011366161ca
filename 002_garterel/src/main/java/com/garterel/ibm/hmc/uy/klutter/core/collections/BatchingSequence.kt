/*
 * Splits an iterable into consecutive lists of batchSize items, with the last list possibly
 * shorter. For example, five items in batches of 2 give [1,2], [3,4], [5]. Each batch takes its
 * items from one source iterator shared across batches. A batchSize of zero or less yields no
 * batches at all.
 */
package com.garterel.ibm.hmc.uy.klutter.core.collections

internal class BatchingSequence<T>(val source: Iterable<T>, val batchSize: Int) : Sequence<List<T>> {
    override fun iterator(): Iterator<List<T>> = object : AbstractIterator<List<T>>() {
        val iterate = if (batchSize > 0) source.iterator() else listOf<T>().iterator()
        override fun computeNext() {
            if (iterate.hasNext())
                setNext(iterate.asSequence().take(batchSize).toList())
            else
                done()
        }
    }
}
