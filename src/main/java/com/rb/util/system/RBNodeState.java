package com.rb.util.system;

/**
 * NOT_INITIALIZED - When rollbase app server is not yet initialized.
 * INITIALIZED - When rollbase app server has been initialized but its not joined with any other node.
 * ACTIVE - When rollbase app server has been initialized and has joined one or more peers.
 * SUSPENDED - Transitional state when a edit activity that requires locking of the cluster is active.
 * SPLIT_BRAIN - Transitional state when more than one node has cluster size of 1.
 * SHUTTING_DOWN - Transitional state when a node is preparing to shut down
 * SHUTDOWN - Final state When rollbase app server has been completely shutdown.
 */
public enum RBNodeState {
  /**
   * Node state changes go through RBNode.setState. The two-argument form changes state only when
   * the current value equals the expected one.
   */
  NOT_INITIALIZED, INITIALIZED, ACTIVE, SUSPENDED, SPLIT_BRAIN, SHUTTING_DOWN, SHUTDOWN;
}
