package com.rb.util.web;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.StartupException;
import com.rb.util.system.RBNode;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This filter will block any incoming request if a component of a certain type is not yet started. The component type is read from the
 * 'compType' initialization parameter. The RBNode is checked by this filter; if no active component of the specified type is found within
 * the allowed number of tries, an error message is written to the response instead of executing the request.
 */
public final class RequestBlockingFilter implements Filter {
	private String m_compType;

	public void init(FilterConfig filterConfig) throws ServletException {	
		m_compType = filterConfig.getInitParameter("compType");
		if (CommonUtil.isNull(m_compType))
			throw new ServletException("Component type not specified as initialization parameter for filter RequestBlockingFilter in web.xml");
	}

	/**
	 * Checks up to 21 times with 20 sleeps of 3 s, about 60 s, while holding the container thread.
	 * On failure the error text is written and the chain is never called.
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		/* Retry every 3 seconds, up to 20 times */
		int maxTries = 20;
		try {
			while(true) {
				boolean result = RBNode.hasActiveComponent(m_compType);
				if (result) {
					filterChain.doFilter(servletRequest, servletResponse);
					return;
				}
				// The check runs before each sleep, so one last check follows the 20th wait.
				if (maxTries <= 0) 
					throw new StartupException("<ERROR>Component " + m_compType + " not started</ERROR>");
				System.out.println("Blocking request as " + m_compType + " component not started");
				Thread.sleep(3000);
				maxTries--;
			}
		} catch (StartupException s) {
			s.printStackTrace();
			servletResponse.getWriter().print(s.getMessage());
		} catch (InterruptedException i) {
			i.printStackTrace();
			servletResponse.getWriter().println(i.getMessage());
		}
	}

	public void destroy() {}
}
