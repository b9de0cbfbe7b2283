package android.misalix.fastspinner;

/**
 * The launcher activity (portrait, see AndroidManifest.xml); the reminder notifications open it.
 */
public class MainActivity extends MyDoodleGame {
}
