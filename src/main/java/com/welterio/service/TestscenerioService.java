/*
 * Handles /testscenerio requests by delegating each one to a new TestscenerioDao and returning the
 * Rows or Items it yields as XML. Reads use the request context injected into fields. Writes
 * arrive as a body form field, either URL-encoded or multipart, which is trimmed, stored on the
 * Dao, posted, and answered with the modified rows. Caught exceptions are converted to a failure
 * result through TemplateUtility, so the caller receives a normal entity rather than a thrown
 * error.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TestscenerioDao;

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
 * REST resource under /testscenerio. Each handler makes a fresh TestscenerioDao from the request
 * context. A caught non-authentication failure is answered with the failure message.
 */
@Path("/testscenerio")
public class TestscenerioService {

	/**
	 * Used only in the generic catch branches of the GET handlers; authentication and POST
	 * failures bypass it.
	 */
	static Log logger = LogFactory.getLog(TestscenerioService.class);
	@Context
	UriInfo uriInfo;
	@Context 
	HttpHeaders header;
	
	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestscenerioRows(){
		Rows rows=null;
				try {
					TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
					rows=testscenerioDao.getTestscenerioRows();
				} catch (AuthenticationException e) {
					// Both catch branches build the same kind of failure result from the exception
					// message; this one differs only in not logging.
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// For any other exception the message is logged without a separator.
					logger.info("Error calling getTestscenerioRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)
	public Items getTestscenerioForm(){
	  // Items is the return type here, so failures are wrapped with getFailedItemMessage instead
	  // of getFailedMessage; the log text names getTestscenerioRecord().
	  Items items=null;
      try {
			TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
			items=testscenerioDao.getTestscenerioForm();
		} catch (AuthenticationException e) {
			items=new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			logger.info("Error calling getTestscenerioRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
		return items;
		
	}
	
	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestscenerioRecord(){
           // Identical in body to the /rows handler; the {id} path segment is not declared as a
           // parameter and is available to the Dao solely via uriInfo.
           Rows rows=null;
			try {
						TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
						rows=testscenerioDao.getTestscenerioRows();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTestscenerioRecord()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
			return rows;
		
	}
	
	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestscenerioUpdate(){
           Rows rows=null;
           try {
						TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
						// An update reached by GET: no entity is read, so the Dao's update sees
						// only the URI and headers.
						rows=testscenerioDao.getTestscenerioRowUpdated();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTestscenerioUpdate()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
	      return rows;
	
	}
	
	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestscenerioRowsByFilter(){
           Rows rows=null;
           try {
						TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
						// getTestscenerioByFilter receives no explicit arguments; the request URI
						// held by the Dao is its only input besides the headers.
						rows=testscenerioDao.getTestscenerioByFilter();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTestscenerioRowsByFilter()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
           return rows;
	
	}
	
	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestscenerioSummaryRows(){
		Rows rows=null;
				try {
					TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,header);
					rows=testscenerioDao.getTestscenerioSummaryRows();
				} catch (AuthenticationException e) {
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// Shares the /rows handler's log text, so a log line cannot tell which of the
					// two failed.
					logger.info("Error calling getTestscenerioRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postTestscenerio(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,headers);
			// If the body form field is absent, bodyMessage is null and trim() throws a
			// NullPointerException that neither catch handles.
			testscenerioDao.setPostXml(bodyMessage.trim());
			testscenerioDao.postTestscenerioContainer();
			// The modified rows are read from the instance that stored and posted the body; a
			// fresh Dao here would not have received the body.
			rows=testscenerioDao.getTestscenerioRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			// A DaoException from posting becomes the failure result, as in the GET handlers, but
			// nothing is logged.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
	/**
	 * Accepts the same body as a multipart part via Jersey's FormDataParam, then follows the /post
	 * steps exactly.
	 */
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postFormDataTestscenerio(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormDataParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TestscenerioDao testscenerioDao=new TestscenerioDao(uriInfo,headers);
			testscenerioDao.setPostXml(bodyMessage.trim());
			testscenerioDao.postTestscenerioContainer();
			rows=testscenerioDao.getTestscenerioRowModified();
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
