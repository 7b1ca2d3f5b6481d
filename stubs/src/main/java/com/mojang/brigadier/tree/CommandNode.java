// Stand-in for Brigadier's CommandNode: a node of the command tree with children, a requirement and a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) { this.command = command; this.requirement = requirement; }

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /**
     * Adding a root node as a child is not refused here, unlike Brigadier, which throws
     * UnsupportedOperationException.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> child = children.get(node.getName());
        if (child == null) { children.put(node.getName(), node); return; }
        if (node.getCommand() != null) child.command = node.getCommand();
        for (CommandNode<S> grandchild : node.getChildren()) child.addChild(grandchild);
    }

    // Brigadier: a literal matching the next word is the only candidate; otherwise every argument child is tried.
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String rest = input.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = children.get(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> args = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof ArgumentCommandNode) args.add(c);
        return args;
    }

    public abstract String getName();

    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;
}
