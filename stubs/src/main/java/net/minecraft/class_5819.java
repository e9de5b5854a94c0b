// Stand-in for Minecraft's Random (class_5819): plain state, intermediary names only.
package net.minecraft;

/**
 * A source of random numbers; method_43047 and method_43049 make one backed by java.util.Random.
 */
public interface class_5819 {
    int method_43048(int a0);  // nextInt

    float method_43057();  // nextFloat

    double method_43058();  // nextDouble

    // A value between a0 and a1, both included.
    default int method_39332(int a0, int a1) {  // nextBetween
        return a0 + method_43048(a1 - a0 + 1);
    }

    static class_5819 method_43047() {  // create
        return method_43049(new java.util.Random().nextLong());
    }

    static class_5819 method_43049(long a0) {  // create
        java.util.Random random = new java.util.Random(a0);
        return new class_5819() {
            @Override
            public int method_43048(int bound) { return random.nextInt(bound); }

            @Override
            public float method_43057() { return random.nextFloat(); }

            @Override
            public double method_43058() { return random.nextDouble(); }
        };
    }
}
