/*
 * Serves Member data under /member as XML, delegating each request to a new MemberDao that
 * receives the request's UriInfo and HttpHeaders. GET endpoints return the list, the detail form,
 * a record, filtered rows and a summary, and also perform update and delete. POST endpoints take
 * an XML body either URL-encoded or multipart, store it on the DAO, post it and return the
 * modified row. Caught exceptions become a TemplateUtility failure payload instead of an error
 * response, and their stack traces are printed.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.MemberDao;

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
	 * Root for every endpoint below. The {id} segment in several paths is never bound to a
	 * parameter, so it reaches the DAO only through UriInfo.
	 */
	@Path("/member")
	public class MemberService {
		/**
		 * Shared by all instances; non-authentication errors are logged at info level.
		 */
		static Log logger = LogFactory.getLog(MemberService.class);
		@Context UriInfo uriInfo;
		@Context HttpHeaders header;
		
		/**
		 * Get a list of Member Rows.
		 * @return Rows XML
		 */
		@GET
		@Path("/rows")
		@Produces("application/xml")
		public Rows getMemberRows() {
			Rows rows = null;
			try {
				// A new DAO per request means no results are shared between calls.
				rows = new MemberDao(uriInfo, header).getMemberRows();
			} catch (AuthenticationException e) {
				// Handled before the general catch, so authentication failures become a failure
				// Rows without being written to the info log.
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				// Every other exception is logged with its message and returned as an XML failure
				// body, so the caller always gets a Rows object back.
				logger.info("Error calling getMemberRows()"+e.getMessage());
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
		public Items getMemberForm() {
			Items items = null;
			try {
				items = new MemberDao(uriInfo, header).getMemberForm();
			} catch (AuthenticationException e) {
				// Failures here use getFailedItemMessage, so the error payload has the same Items
				// type as a successful form.
				items = new TemplateUtility().getFailedItemMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getMemberRecord()"+e.getMessage());
				items = new TemplateUtility().getFailedItemMessage(e.getMessage());
				e.printStackTrace();
			}
			return items;
		}
		
		/**
		 * Get a single Member Row, detailed data.
		 * @return Row XML
		 */
		@GET
		@Path("/{id}/record")
		@Produces("application/xml")
		public Rows getMemberRecord() {
			Rows rows = null;
			try {
				// Makes the same DAO list call as getMemberRows; any record selection depends on
				// what the DAO reads from uriInfo.
				rows = new MemberDao(uriInfo, header).getMemberRows();
			} catch (AuthenticationException e) {
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getMemberRecord()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
			return rows;
		}
		
		/**
		 * Update Record Call. Updates an existing Member
		 * and returns updated content.
		 * 
		 * @return Rows of updated record
		 */
		@GET
		@Path("/{id}/update")
		@Produces("application/xml")
		public Rows getMemberUpdate() {
			Rows rows = null;
			try {
				// Runs on GET and declares no parameters, so the update's input comes only from
				// the injected URI and headers.
				rows = new MemberDao(uriInfo, header).getMemberRowUpdated();
			} catch (AuthenticationException e) {
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				logger.info("Error calling getMemberUpdate()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
			return rows;
		}
			
		
			@GET
			@Path("/filter")
			@Produces("application/xml")
			public Rows getMemberRowsByFilter() {
				Rows rows = null;
				try {
					// Filter values are not bound here; the DAO reads them from the injected
					// request context.
					rows = new MemberDao(uriInfo, header).getMemberByFilter();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getMemberRowsByFilter()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			@GET
			@Path("/{id}/summary")
			@Produces("application/xml")
			public Rows getMemberSummaryRows() {
				Rows rows = null;
				try {
					// Failures are logged and converted the same way as in the other GET
					// endpoints.
					rows = new MemberDao(uriInfo, header).getMemberSummaryRows();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getMemberRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Delete Record Call. Deletes an existing MEMBER
			 * and returns the resulting content.
			 * 
			 * @return Rows of deleted record
			 */
			@GET
			@Path("/{id}/delete")
			@Produces("application/xml")
			public Rows getMemberRowDeleted() {
				Rows rows = null;
				try {
					// A GET triggers the deletion, and the DAO's returned Rows is sent back as the
					// response.
					rows = new MemberDao(uriInfo, header).getMemberRowDeleted();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					logger.info("Error calling getMemberRowDeleted()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Insert Member data
			 * @return Rows
			 */
			@POST
			@Path("/post")
			@Consumes("application/x-www-form-urlencoded")
			@Produces("application/xml")
		    public Rows postMember(
		    		@Context UriInfo info,
					@Context HttpHeaders headers,
					@FormParam("body") String body
				) {
				Rows rows = null;
				try {
					// Built from this method's injected info and headers. The body must be set
					// before postMemberContainer runs, and getMemberRowModified is read only after
					// the post succeeds.
					MemberDao dao = new MemberDao(info, headers);
					dao.setPostXml(body.trim());
					dao.postMemberContainer();
					rows = dao.getMemberRowModified();
				} catch (AuthenticationException e) {
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				} catch (DaoException e) {
					// Only AuthenticationException and DaoException are caught, without logging;
					// any other exception propagates to the JAX-RS runtime.
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
				return rows;
			}
			
			/**
			 * Insert Member data from Multi-Part
			 * @return Rows
			 */
			@POST
			@Path("/formdata")
			@Consumes("multipart/form-data")
			@Produces("application/xml")
		    public Rows postFormDataMember(
		    		@Context UriInfo info,
					@Context HttpHeaders headers,
					@FormDataParam("body") String body
				) {
				Rows rows = null;
				try {
					MemberDao dao = new MemberDao(info, headers);
					// Same sequence as postMember; the only difference is that body comes from the
					// multipart part named body via FormDataParam.
					dao.setPostXml(body.trim());
					dao.postMemberContainer();
					rows = dao.getMemberRowModified();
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
