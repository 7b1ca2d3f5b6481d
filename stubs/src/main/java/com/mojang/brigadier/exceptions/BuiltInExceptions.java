// Stand-in for Brigadier's BuiltInExceptions: the reader, number-range and dispatcher errors with Brigadier's texts.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Brigadier's boolean and long reader errors and its long range errors have no counterpart here.
 */
public class BuiltInExceptions {
    private static Dynamic2CommandExceptionType range(String kind, String dir) {
        return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(kind + " must not be " + dir + " than " + limit + ", found " + found));
    }
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(v -> new LiteralMessage(String.format(format, v)));
    }

    private static final Dynamic2CommandExceptionType DOUBLE_LOW = range("Double", "less"), DOUBLE_HIGH = range("Double", "more"),
            FLOAT_LOW = range("Float", "less"), FLOAT_HIGH = range("Float", "more"),
            INT_LOW = range("Integer", "less"), INT_HIGH = range("Integer", "more");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal %s"),
            INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string"),
            INVALID_INT = dynamic("Invalid integer '%s'"), INVALID_DOUBLE = dynamic("Invalid double '%s'"),
            INVALID_FLOAT = dynamic("Invalid float '%s'"), EXPECTED_SYMBOL = dynamic("Expected '%s'"),
            PARSE_EXCEPTION = dynamic("Could not parse command: %s");
    private static final SimpleCommandExceptionType START_QUOTE = simple("Expected quote to start a string"),
            END_QUOTE = simple("Unclosed quoted string"), EXPECTED_INT = simple("Expected integer"),
            EXPECTED_DOUBLE = simple("Expected double"), EXPECTED_FLOAT = simple("Expected float"),
            UNKNOWN_COMMAND = simple("Unknown command"), UNKNOWN_ARGUMENT = simple("Incorrect argument for command"),
            EXPECTED_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");

    public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_LOW; }
    public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_HIGH; }
    public Dynamic2CommandExceptionType floatTooLow() { return FLOAT_LOW; }
    public Dynamic2CommandExceptionType floatTooHigh() { return FLOAT_HIGH; }
    public Dynamic2CommandExceptionType integerTooLow() { return INT_LOW; }
    public Dynamic2CommandExceptionType integerTooHigh() { return INT_HIGH; }
    public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    public SimpleCommandExceptionType readerExpectedStartOfQuote() { return START_QUOTE; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return END_QUOTE; }
    public DynamicCommandExceptionType readerInvalidEscape() { return INVALID_ESCAPE; }
    public DynamicCommandExceptionType readerInvalidInt() { return INVALID_INT; }
    public SimpleCommandExceptionType readerExpectedInt() { return EXPECTED_INT; }
    public DynamicCommandExceptionType readerInvalidDouble() { return INVALID_DOUBLE; }
    public SimpleCommandExceptionType readerExpectedDouble() { return EXPECTED_DOUBLE; }
    public DynamicCommandExceptionType readerInvalidFloat() { return INVALID_FLOAT; }
    public SimpleCommandExceptionType readerExpectedFloat() { return EXPECTED_FLOAT; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return EXPECTED_SYMBOL; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
    public DynamicCommandExceptionType dispatcherParseException() { return PARSE_EXCEPTION; }
}
