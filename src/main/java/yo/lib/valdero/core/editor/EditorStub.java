package yo.lib.valdero.core.editor;

class EditorStub {
}
