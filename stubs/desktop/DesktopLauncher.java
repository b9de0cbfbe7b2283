// Stand-in for the Android host (MainActivity / DoodleGame): opens the game in a 480x800 desktop
// window and answers the platform queries the game makes. Ads, billing and the rest are not
// rebuilt; their requests are only logged.
package desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;

import javax.swing.JOptionPane;

public class DesktopLauncher {

    public static class DesktopPlatform implements Platform {
        @Override
        public void callPlatform(int id, Bundle b) {
            switch (id) {
            case 50: // elapsed time in ms, from a clock that keeps running between starts (the offline bonus)
                b.l = System.nanoTime() / 1000000L;
                break;
            case 41: // window focus
                b.b = true;
                break;
            case 6: // ads enabled
                b.b = false;
                break;
            default:
                String msg = "callPlatform " + id + (b != null && b.o != null ? " " + b.o : "");
                if (Gdx.app != null) {
                    Gdx.app.log("Platform", msg);
                } else {
                    System.out.println("Platform: " + msg);
                }
            }
        }
    }

    public static void main(String[] args) {
        PlatformDC.init(new DesktopPlatform());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Spinner");
        config.setWindowedMode(480, 800);
        config.setResizable(false);
        new Lwjgl3Application(new MainGame(), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    // The desktop backend has no text prompt of its own (it cancels at once).
                    @Override
                    public void getTextInput(TextInputListener listener, String title, String text, String hint) {
                        new Thread(() -> {
                            String s = JOptionPane.showInputDialog(null, title, text);
                            Gdx.app.postRunnable(() -> {
                                if (s == null) listener.canceled();
                                else listener.input(s);
                            });
                        }).start();
                    }
                };
            }
        };
    }
}
