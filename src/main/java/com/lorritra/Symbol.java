/*
 * Pairs an array of strokes with the character string it belongs to, returned through getters.
 */
package com.lorritra;

public class Symbol {

    private Stroke[] _strokes;
    private String _character;

    public Symbol(Stroke[] strokes, String character) {

        _strokes = strokes;
        _character = character;
    }

    public String getCharacter() {

        return this._character;
    }

    public Stroke[] getStrokes() {

        // Returns the stored array itself, so changes by callers affect this symbol.
        return _strokes;
    }
}
