package com.a.options;

public final class Options {
    private int threads = 2;
    private boolean cacheEnabled = true;
    private int offset = 0;
    private Strategy strategy = Strategy.FULL;

    public Options setThreads(int threads) {
        this.threads = threads < 0 ? 0 : threads;
        return this;
    }

    public Options setStrategy(Strategy strategy) {
        this.strategy = strategy;
        return this;
    }
}
