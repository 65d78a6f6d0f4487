package in.telberia;

public final class Manifest {
    public static final class permission {
        /**
         * This name starts with the app package "in.telberia".
         */
        public static final String C2D_MESSAGE="in.telberia.permission.C2D_MESSAGE";
    }
}
