/**
 * The element type of GameState.entities, which nothing reads or writes.
 */
final class Entity
{
}
