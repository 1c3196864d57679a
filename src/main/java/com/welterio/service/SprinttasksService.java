/*
 * Maps HTTP requests under /sprinttasks onto a SprinttasksDao built fresh for each call. The GET
 * handlers pass the Dao the request context injected into the fields. The two POST handlers take
 * that context as parameters, hand the Dao the trimmed form field named body, post it, then read
 * back the modified rows. Failures become a returned failure result instead of escaping: the GET
 * handlers do this for any Exception, the POST handlers only for AuthenticationException and
 * DaoException.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SprinttasksDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST resource under /sprinttasks. Each handler builds a new SprinttasksDao from the request's
 * URI and headers and returns the XML it produces. A failure other than authentication is answered
 * with the failure message.
 */
@Path("/sprinttasks")
public class SprinttasksService {

	static Log logger = LogFactory.getLog(SprinttasksService.class);
	/**
	 * Injected by JAX-RS; only the GET handlers read these fields, while the POST handlers receive
	 * their own uriInfo and headers parameters instead.
	 */
	@Context
	UriInfo uriInfo;
	@Context 
	HttpHeaders header;
	
	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getSprinttasksRows(){
		Rows rows=null;
				try {
					// Built inside the try, so a failure while constructing the Dao is caught just
					// like one while reading its rows.
					SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
					rows=sprinttasksDao.getSprinttasksRows();
				} catch (AuthenticationException e) {
					// Authentication failures go back to the caller with their message and are
					// printed to standard error, but are not written to the log.
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// Any other failure is logged, with the message appended without a
					// separator.
					logger.info("Error calling getSprinttasksRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	/**
	 * Returns Items, not Rows, so both failure branches use getFailedItemMessage to match the
	 * type; its log text names getSprinttasksRecord().
	 */
	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)
	public Items getSprinttasksForm(){
	  Items items=null;
      try {
			SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
			items=sprinttasksDao.getSprinttasksForm();
		} catch (AuthenticationException e) {
			items=new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			logger.info("Error calling getSprinttasksRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
		return items;
		
	}
	
	/**
	 * The {id} segment is not bound to a parameter and reaches the Dao only inside uriInfo; the
	 * Dao method called is the same one /rows uses.
	 */
	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getSprinttasksRecord(){
           Rows rows=null;
			try {
						SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
						rows=sprinttasksDao.getSprinttasksRows();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getSprinttasksRecord()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
			return rows;
		
	}
	
	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getSprinttasksUpdate(){
           Rows rows=null;
           try {
						SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
						// The method takes no request body, so everything getSprinttasksRowUpdated
						// acts on comes from the URI and headers given to the Dao.
						rows=sprinttasksDao.getSprinttasksRowUpdated();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getSprinttasksUpdate()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
	      return rows;
	
	}
	
	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getSprinttasksRowsByFilter(){
           Rows rows=null;
           try {
						SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
						rows=sprinttasksDao.getSprinttasksByFilter();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getSprinttasksRowsByFilter()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
           return rows;
	
	}
	
	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getSprinttasksSummaryRows(){
		Rows rows=null;
				try {
					SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,header);
					rows=sprinttasksDao.getSprinttasksSummaryRows();
				} catch (AuthenticationException e) {
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// The log text is the one the /rows handler uses, so log lines alone do not
					// tell these two handlers apart.
					logger.info("Error calling getSprinttasksRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postSprinttasks(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormParam("body") String bodyMessage){
		Rows rows=null;
		try {
			SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,headers);
			// A missing body field leaves bodyMessage null, and the NullPointerException from
			// trim() is not among the caught types, so it leaves the handler.
			sprinttasksDao.setPostXml(bodyMessage.trim());
			// setPostXml, postSprinttasksContainer and getSprinttasksRowModified are called on one
			// Dao in this order; a new Dao for a later step would not have received the body.
			sprinttasksDao.postSprinttasksContainer();
			rows=sprinttasksDao.getSprinttasksRowModified();
		} catch (AuthenticationException e) {
			// There is no catch-all here, unlike the GET handlers, so only these two exception
			// types become a failure result.
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			// A DaoException is printed but not logged.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
	/**
	 * Same steps as /post, but the body is read from a multipart part named body through Jersey's
	 * FormDataParam.
	 */
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postFormDataSprinttasks(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormDataParam("body") String bodyMessage){
		Rows rows=null;
		try {
			SprinttasksDao sprinttasksDao=new SprinttasksDao(uriInfo,headers);
			sprinttasksDao.setPostXml(bodyMessage.trim());
			sprinttasksDao.postSprinttasksContainer();
			rows=sprinttasksDao.getSprinttasksRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
}
