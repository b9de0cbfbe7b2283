/*
 * Abstract base type with no members and no behaviour.
 */
package com.misalix.spinner.jump;

public abstract class StickBase {
}
