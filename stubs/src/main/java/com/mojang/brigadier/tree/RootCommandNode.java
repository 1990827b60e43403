// Stand-in for brigadier's RootCommandNode: the tree's root.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, null); }

    @Override public String getName() { return ""; }
    @Override public String getUsageText() { return ""; }
}
