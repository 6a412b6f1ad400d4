/*
 * Sets this chooser's fixed constructor arguments for LayoutGridActivity and overrides frameIntent
 * so PIPFrame gets only the first picked path.
 */
package com.garreza.photo.editor.pip;

import android.content.Intent;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the ten PIP layouts; PIPFrame reads "position" and a single "Path". */
public class PIPGrid extends LayoutGridActivity {
    public PIPGrid() {
        super("PIP", 10, 1, PIPFrame.class);
    }

    @Override
    protected Intent frameIntent(int position, String[] paths) {
        // paths must hold at least one entry, or paths[0] throws.
        return new Intent(this, frame).putExtra("position", position).putExtra("Path", paths[0]);
    }
}
