package com.dorlatro.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads "prefix-name-N" (N counts from 1 per factory), for
 * example "fsm-timer-1", so pool threads can be told apart in logs and thread dumps.
 */
public class NamedThreadFactory implements ThreadFactory {
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  private final AtomicInteger threadCnt = new AtomicInteger(0);
  private final String prefix;
  private final String name;

  public NamedThreadFactory(String prefix, String name) {
    this.prefix = prefix;
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = defaultFactory.newThread(r);
    t.setName(prefix + "-" + name + "-" + threadCnt.incrementAndGet());
    return t;
  }
}
