/*
 * Exposes XML REST endpoints under /userlicense for row lists, filters, summaries, a form
 * definition, single records, updates, deletes and posted changes. Each handler constructs a new
 * UserlicenseDao from the request's UriInfo and HttpHeaders and returns the Rows or Items from one
 * DAO call. Posts run setPostXml, postUserlicenseContainer and getUserlicenseRowModified in
 * sequence. Authentication failures become TemplateUtility failure objects. Other caught
 * exceptions are only logged or printed, so those handlers return null and the client gets a
 * response without an entity.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.UserlicenseDao;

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
 * Every endpoint builds a new UserlicenseDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/userlicense")
public class UserlicenseService {

	/**
	 * Static and shared; written by the catch-all branches only.
	 */
	static Log logger = LogFactory.getLog(UserlicenseService.class);
	/**
	 * Injected per request. The GET handlers give the DAO access to the path, including {id}, and
	 * the query only through it.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getUserlicenseRows() {
    	Rows rows = null;
        try {
			// The DAO is constructed inside the try, so its construction errors take the same
			// catch branches.
			rows = new UserlicenseDao(uriInfo,header).getUserlicenseRows();
		} catch (AuthenticationException ae) {
			// Only this branch replaces rows with a failure message.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// This branch logs but assigns nothing, so rows stays null and the method returns
			// null, which JAX-RS sends as a response with no entity.
			logger.info("Error calling getUserlicenseRows()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getUserlicenseForm(){
		Items items = null;
		try {
			// Items-typed handler. An authentication failure gives a failure Items, while any
			// other exception leaves items null.
			items = new UserlicenseDao(uriInfo,header).getUserlicenseForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getUserlicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getUserlicenseRecord() {
    	Rows rows = null;
        try {
			// Same DAO call as /rows. The {id} path value is not read here and reaches the DAO
			// only through uriInfo.
			rows = new UserlicenseDao(uriInfo,header).getUserlicenseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getUserlicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getUserlicenseUpdate() {
    	Rows rows = null;
        try {
			// Update over GET with no body read, so the DAO draws everything from the URI and
			// headers.
			rows = new UserlicenseDao(uriInfo,header).getUserlicenseRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getUserlicenseUpdate()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getUserlicenseRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No parameters, so filter criteria can reach the DAO only via uriInfo.
			  rows = new UserlicenseDao(uriInfo,header).getUserlicenseByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getUserlicenseRowsByFilter()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getUserlicenseSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Summary for an {id}; a non-authentication exception leaves the returned value
			  // null.
			  rows = new UserlicenseDao(uriInfo,header).getUserlicenseSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getUserlicenseRows()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getUserlicenseRowDeleted() {
    	Rows rows = null;
        try {
			// A GET that deletes. The DAO identifies the target from uriInfo, and other exceptions
			// yield a null result.
			rows = new UserlicenseDao(uriInfo,header).getUserlicenseRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getUserlicenseRowDeleted()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postUserlicense(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		UserlicenseDao dao = new UserlicenseDao(info, headers);
			dao.setPostXml(body.trim());
			// Posts the XML set just before, on the same instance whose modified rows are read
			// next.
			dao.postUserlicenseContainer();
			rows = dao.getUserlicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// A DaoException is only printed; rows remains null and the method returns null.
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataUserlicense(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		UserlicenseDao dao = new UserlicenseDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postUserlicenseContainer();
			rows = dao.getUserlicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
