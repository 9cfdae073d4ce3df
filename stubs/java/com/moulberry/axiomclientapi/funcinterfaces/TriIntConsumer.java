// Stand-in for Axiom's client API callback taking x, y and z.
package com.moulberry.axiomclientapi.funcinterfaces;

@FunctionalInterface
public interface TriIntConsumer {
    void accept(int x, int y, int z);
}
