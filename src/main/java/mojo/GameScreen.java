package mojo;

/**
 * A scene where the game is played: the board screens extend it and override the scene's hooks
 * (show and hide, input, back, resize, update and render).
 */
public class GameScreen extends Scene
{
}
