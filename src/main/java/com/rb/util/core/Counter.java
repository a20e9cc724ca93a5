/*
 * Counts up from zero; hasValue becomes true after the first increment.
 */
package com.rb.util.core;

public final class Counter
{
	private int m_counter = 0;
	
	public void increment()
	{
		m_counter++;
	}
	
	public int getValue()
	{
		return m_counter;
	}
	
	public boolean hasValue()
	{
		return (m_counter > 0);
	}
	
	@Override
	public String toString()
	{
		return Integer.toString(m_counter);
	}
}
