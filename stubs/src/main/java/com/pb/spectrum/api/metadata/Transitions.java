package com.pb.spectrum.api.metadata;

/**
 * Stand-in for the host platform's transition paths: {@code label("A").outgoing("rel").label("B")}
 * is a path over vertex labels and edge types, written "(A)-[rel]->(B)".
 */
public final class Transitions {

    private Transitions() {
    }

    public static Path label(String label) {
        return new Path("(" + label + ")");
    }

    /** An immutable path; each step returns a longer one. */
    public static final class Path {

        private final String text;

        private Path(String text) {
            this.text = text;
        }

        public Path label(String label) {
            return new Path(text + "(" + label + ")");
        }

        public Path outgoing(String type) {
            return new Path(text + "-[" + type + "]->");
        }

        public Path incoming(String type) {
            return new Path(text + "<-[" + type + "]-");
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
