/*
 * Exposes Launchscript data under /launchscript as XML by handing each request to a new
 * LaunchscriptDao built from the request's UriInfo and HttpHeaders. GET endpoints cover the list,
 * the detail form, a single record, filtering, summary, update and delete. Two POST endpoints
 * accept an XML body, either URL-encoded or as multipart form data. Each endpoint catches failures
 * and turns them into a failure Rows or Items built by TemplateUtility, printing the stack trace.
 * Apart from the injected context fields, no state is kept between calls.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.LaunchscriptDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

	/**
	 * Every path below is appended to this root. No {id} template is bound to a method parameter,
	 * so the DAO can see it only through the injected UriInfo.
	 */
	@Path("/launchscript")
	public class LaunchscriptService {
		/**
		 * Shared by all instances; errors other than authentication failures are logged at info
		 * level.
		 */
		static Log logger = LogFactory.getLog(LaunchscriptService.class);
		@Context UriInfo uriInfo;
		@Context HttpHeaders header;
		
		/**
		 * Get a list of Launchscript Rows.
		 * @return Rows XML
		 */
		@GET
		@Path("/rows")
		@Produces("application/xml")
		public Rows getLaunchscriptRows() {
			Rows rows = null;
			try {
				// A fresh DAO per call means nothing is cached across requests; the result is
				// whatever Rows the DAO builds from the current context.
				rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptRows();
			} catch (AuthenticationException e) {
				// Authentication failures are caught ahead of the general branch, so they yield a
				// failure Rows with no info log entry.
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getLaunchscriptRows()"+e.getMessage());
				// Any other exception is logged with its message and converted the same way, so
				// the client gets an XML failure body rather than an exception raised to the
				// container.
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
			return rows;
		}
		
		/**
		 * Method for Goto Detail operation. Returns a form in XML format.
		 * @return Items for Client UI.
		 */
		@GET
		@Path("/form")
		@Produces("application/xml")
		public Items getLaunchscriptForm() {
			Items items = null;
			try {
				items = new LaunchscriptDao(uriInfo, header).getLaunchscriptForm();
			} catch (AuthenticationException e) {
				// Uses the same catch pattern as the list endpoint, but wraps failures with
				// getFailedItemMessage so the result is Items, matching the form response type.
				items = new TemplateUtility().getFailedItemMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getLaunchscriptRecord()"+e.getMessage());
				items = new TemplateUtility().getFailedItemMessage(e.getMessage());
				e.printStackTrace();
			}
			return items;
		}
		
		/**
		 * Get a single Launchscript Row, detailed data.
		 * @return Row XML
		 */
		@GET
		@Path("/{id}/record")
		@Produces("application/xml")
		public Rows getLaunchscriptRecord() {
			Rows rows = null;
			try {
				// Makes the same DAO list call as getLaunchscriptRows; the {id} segment reaches
				// the DAO only inside uriInfo.
				rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptRows();
			} catch (AuthenticationException e) {
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getLaunchscriptRecord()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
			return rows;
		}
		
		/**
		 * Update Record Call. Updates an existing Launchscript
		 * and returns updated content.
		 * 
		 * @return Rows of updated record
		 */
		@GET
		@Path("/{id}/update")
		@Produces("application/xml")
		public Rows getLaunchscriptUpdate() {
			Rows rows = null;
			try {
				// The update runs on a GET with no declared parameters, so all of its input
				// reaches the DAO through uriInfo and header.
				rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptRowUpdated();
			} catch (AuthenticationException e) {
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getLaunchscriptUpdate()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
			return rows;
		}
			
		
			@GET
			@Path("/filter")
			@Produces("application/xml")
			public Rows getLaunchscriptRowsByFilter() {
				Rows rows = null;
				try {
					// No filter values are bound here; the DAO gets them only from the injected
					// request context.
					rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptByFilter();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getLaunchscriptRowsByFilter()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			@GET
			@Path("/{id}/summary")
			@Produces("application/xml")
			public Rows getLaunchscriptSummaryRows() {
				Rows rows = null;
				try {
					rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptSummaryRows();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getLaunchscriptRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Delete Record Call. Deletes an existing LAUNCHSCRIPT
			 * and returns the resulting content.
			 * 
			 * @return Rows of deleted record
			 */
			@GET
			@Path("/{id}/delete")
			@Produces("application/xml")
			public Rows getLaunchscriptRowDeleted() {
				Rows rows = null;
				try {
					// Deletion is triggered by a GET, and the response is whatever Rows the DAO
					// returns afterwards.
					rows = new LaunchscriptDao(uriInfo, header).getLaunchscriptRowDeleted();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getLaunchscriptRowDeleted()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Insert Launchscript data
			 * @return Rows
			 */
			@POST
			@Path("/post")
			@Consumes("application/x-www-form-urlencoded")
			@Produces("application/xml")
		    public Rows postLaunchscript(
		    		@Context UriInfo info,
					@Context HttpHeaders headers,
					@FormParam("body") String body
				) {
				Rows rows = null;
				try {
					// The DAO is built from this method's injected info and headers rather than
					// the fields. The three calls must run in this order: store the body, post it,
					// then read back the modified row.
					LaunchscriptDao dao = new LaunchscriptDao(info, headers);
					// Surrounding whitespace is trimmed before the XML is stored on the DAO.
					dao.setPostXml(body.trim());
					dao.postLaunchscriptContainer();
					rows = dao.getLaunchscriptRowModified();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (DaoException e) {
					// Only these two exception types are caught here, and neither is logged; any
					// other exception leaves the method and reaches the JAX-RS runtime.
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Insert Launchscript data from Multi-Part
			 * @return Rows
			 */
			@POST
			@Path("/formdata")
			@Consumes("multipart/form-data")
			@Produces("application/xml")
		    public Rows postFormDataLaunchscript(
		    		@Context UriInfo info,
					@Context HttpHeaders headers,
					@FormDataParam("body") String body
				) {
				Rows rows = null;
				try {
					LaunchscriptDao dao = new LaunchscriptDao(info, headers);
					// Same flow as postLaunchscript. Only the binding differs: body is read from
					// the multipart part named body through Jersey's FormDataParam.
					dao.setPostXml(body.trim());
					dao.postLaunchscriptContainer();
					rows = dao.getLaunchscriptRowModified();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (DaoException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
	
	
			
			
			
	}
