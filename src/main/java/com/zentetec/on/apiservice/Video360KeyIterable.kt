/*
 * Returns the given set itself as an Iterable, neither changed nor copied.
 */
package com.zentetec.on.apiservice

internal object Video360KeyIterable: (HashSet<String>) -> Iterable<String> {
    override fun invoke(it: HashSet<String>): Iterable<String> {
        return it
    }
}
