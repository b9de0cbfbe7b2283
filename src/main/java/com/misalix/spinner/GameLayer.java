/*
 * Exposes the current score and the best score as whole numbers for any game layer that implements
 * it.
 */
package com.misalix.spinner;

public interface GameLayer {
    long getScore();

    long getBestScore();
}
