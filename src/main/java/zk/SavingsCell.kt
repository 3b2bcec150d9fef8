package zk

/** A cell of the savings dashboard. */
interface SavingsCell
