/*
 * Receives a text-input dialog's result and logs whether it passes the name check, but keeps the
 * raw input in name even when it fails.
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.Input;

public class InputTextListener implements Input.TextInputListener {
    String name =null;

    static boolean isValidName(String input) {
        if (input == null) {
            return false;
        }

        final int len = input.length();
        if (len == 0 || len > 12) {
            return false;
        }

        for (int i =0; i < len; i ++) {
            char c = input.charAt(i);
            // Rejects space, control characters and anything above '~', so only printable ASCII
            // passes; for example "ab c" fails.
            if (c <= 32 || c > 126) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void input(String input) {
        System.out.printf("input = '%s', valid=%b\n", input, isValidName(input));
        name = input;
    }

    @Override
    public void canceled() {
        System.out.printf("canceled\n");
    }
}
