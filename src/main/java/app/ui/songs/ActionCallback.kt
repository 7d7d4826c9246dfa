/*
 * Reloads the fragment's song list when invoked, ignoring the Boolean argument.
 */
package app.ui.songs

class ActionCallback constructor(val value: BaseSongsFragment): Function1<Boolean, Unit>{
    override fun invoke(it: Boolean) {
        this.value.reloadSongs()
    }
}
