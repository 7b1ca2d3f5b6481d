// Stand-in for Minecraft's ResourceLocationException: thrown for an id with characters vanilla refuses.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
