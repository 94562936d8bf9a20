// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): the transaction a cursor
// is made in. Each put of the stand-in store is done whole under its box's lock, so it holds nothing.
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
