/*
 * Declares an empty abstract class with no members; it cannot be instantiated on its own.
 */
package com.misalix.spinner;

public abstract class LevelSpinnerScreen {
}
