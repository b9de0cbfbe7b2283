/*
 * An empty class with no fields or methods.
 */
package com.misalix.spinner.flappy;

public class BlockBody {
}
