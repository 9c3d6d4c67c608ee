/**
 * The element type of GameState.objects, which nothing reads or writes.
 */
final class GameObject
{
}
