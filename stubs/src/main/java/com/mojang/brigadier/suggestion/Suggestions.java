// Stand-in for Brigadier's Suggestions: the result of a suggestion provider (never read here).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
