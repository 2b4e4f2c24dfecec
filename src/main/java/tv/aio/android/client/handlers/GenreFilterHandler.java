package tv.aio.android.client.handlers;

/**
 * Allows for genres to be restricted
 */
public class GenreFilterHandler
{
    /**
     * Allows client customizers to decide if a genre should be displayed
     * @param genreName name of genre to be added
     * @return true if it should be added, false if not
     */
    public boolean displayGenre(String genreName)
    {
        // The default shows every genre. Overrides return false to hide one.
        return true;
    }
}
