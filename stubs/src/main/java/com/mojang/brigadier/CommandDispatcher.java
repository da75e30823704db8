// Stand-in for Mojang's brigadier dispatcher (Mojang brigadier), which cannot be downloaded here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    // Parses input ("nation create Foo", no leading slash) down the tree and runs the command it ends on.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    // A literal child naming the next word is the only candidate, else the argument children are tried in order;
    // a child that fails to parse, or whose subtree fails, is backed out of.
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw reader.error("Unknown or incomplete command");
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw reader.error("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandNode<S> literal = node.getChild(reader.getRemaining().split(" ", 2)[0]);
        List<CommandNode<S>> candidates = new ArrayList<>();
        if (literal instanceof LiteralCommandNode) {
            candidates.add(literal);
        } else {
            node.getChildren().stream().filter(child -> !(child instanceof LiteralCommandNode)).forEach(candidates::add);
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                error = e;
                reader.setCursor(start);
            }
        }
        throw error != null ? error : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }
}
