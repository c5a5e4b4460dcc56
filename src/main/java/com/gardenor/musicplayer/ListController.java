package com.gardenor.musicplayer;

/**
 * A list that follows the play position: select moves its selection to a queue position.
 */
interface ListController {
    void select(int position, boolean smooth);
}
