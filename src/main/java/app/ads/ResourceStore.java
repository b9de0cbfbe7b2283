package app.ads;

/**
 * Shared store that ResourceManager and AdSize create; nothing is put in it yet.
 */
public class ResourceStore {
}
