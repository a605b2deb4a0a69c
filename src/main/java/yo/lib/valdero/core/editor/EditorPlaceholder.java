package yo.lib.valdero.core.editor;

class EditorPlaceholder {
}
