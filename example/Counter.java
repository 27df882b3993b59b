/**
 * The example's debuggee: calls step() in a loop for a minute.
 */
public class Counter {

    public static void main(String[] args) throws InterruptedException {
        Counter counter = new Counter();
        for (int i = 0; i < 600; i++) {
            counter.step(i);
            Thread.sleep(100);
        }
    }

    int step(int i) {
        int square = i * i;
        return square + 1;
    }

}
